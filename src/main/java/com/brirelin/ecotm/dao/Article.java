/*
 * Holds one article as plain mutable state with no logic beyond storage: a Long id, several int
 * keys, String code and labels, and double quantities, each reached only through its own getter
 * and setter. An instance is built empty, from an id alone, or from all sixteen fields at once.
 * Nothing checks or links the values afterwards. toString gives the code and label joined by a
 * slash.
 */
package com.brirelin.ecotm.dao;

/**
 * POJO article
 */
public class Article {
    /**
     * id is the only field besides the Strings that can be null; it stays null after the
     * no-argument constructor, so callers must check it before unboxing it to a long.
     */
    private Long id;

    private int clefArticle;
    private String codeArticle;
    private String libelleArticle;
    private String libelleUnite;
    private double tvaArticle;
    private int clefFamilleArticle;
    private double qteStock;
    private double qteStockInitiale;
    private double tarifs;

    // Stockage complémentaire
    private int type;

    private double pourcentage;

    private int choixRadio;

    /**
     * brut, tare and net are stored independently; no setter here recomputes any of them from the
     * others.
     */
    private double brut;

    private double tare;

    private double net;

    public Article() {
    }

    public Article(Long id) {
        this.id = id;
    }

    /**
     * Arguments are taken in field declaration order. Several int and double slots sit side by
     * side, and an int passed where a double is expected widens without error, so a misplaced 5 in
     * the pourcentage slot is stored as 5.0 rather than rejected.
     */
    public Article(Long id, int clefArticle, String codeArticle, String libelleArticle, String libelleUnite, double tvaArticle, int clefFamilleArticle, double qteStock, double qteStockInitiale, double tarifs, int type, double pourcentage, int choixRadio, double brut, double tare, double net) {
        this.id = id;
        this.clefArticle = clefArticle;
        this.codeArticle = codeArticle;
        this.libelleArticle = libelleArticle;
        this.libelleUnite = libelleUnite;
        this.tvaArticle = tvaArticle;
        this.clefFamilleArticle = clefFamilleArticle;
        this.qteStock = qteStock;
        this.qteStockInitiale = qteStockInitiale;
        this.tarifs = tarifs;
        this.type=type;
        this.pourcentage=pourcentage;
        this.choixRadio=choixRadio;
        this.brut=brut;
        this.tare=tare;
        this.net=net;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getClefArticle() {
        return clefArticle;
    }

    public void setClefArticle(int clefArticle) {
        this.clefArticle = clefArticle;
    }

    public String getCodeArticle() {
        return codeArticle;
    }

    public void setCodeArticle(String codeArticle) {
        this.codeArticle = codeArticle;
    }

    public String getLibelleArticle() {
        return libelleArticle;
    }

    public void setLibelleArticle(String libelleArticle) {
        this.libelleArticle = libelleArticle;
    }

    public String getLibelleUnite() {
        return libelleUnite;
    }

    public void setLibelleUnite(String libelleUnite) {
        this.libelleUnite = libelleUnite;
    }

    public double getTvaArticle() {
        return tvaArticle;
    }

    public void setTvaArticle(double tvaArticle) {
        this.tvaArticle = tvaArticle;
    }

    public int getClefFamilleArticle() {
        return clefFamilleArticle;
    }

    public void setClefFamilleArticle(int clefFamilleArticle) {
        this.clefFamilleArticle = clefFamilleArticle;
    }

    public double getQteStock() {
        return qteStock;
    }

    public void setQteStock(double qteStock) {
        this.qteStock = qteStock;
    }

    public double getQteStockInitiale() {
        return qteStockInitiale;
    }

    public void setQteStockInitiale(double qteStockInitiale) {
        this.qteStockInitiale = qteStockInitiale;
    }

    public double getTarifs() {
        return tarifs;
    }

    public void setTarifs(double tarifs) {
        this.tarifs = tarifs;
    }

    public int getType() {return type;}

    public void setType(int type) {this.type=type;}

    public double getPourcentage() {return pourcentage;}

    public void setPourcentage(double pourcentage) {this.pourcentage=pourcentage;}

    public int getChoixRadio() {return choixRadio;}

    public void setChoixRadio(int choixRadio) {this.choixRadio=choixRadio;}

    public double getBrut() {return brut;}

    public void setBrut(double brut) {this.brut=brut;}

    public double getTare() {return tare;}

    public void setTare(double tare) {this.tare=tare;}

    public double getNet() {return net;}

    public void setNet(double net) {this.net=net;}

    @Override
    public String toString() {
        // A null code or label is printed as the text null, so an article with codeArticle X1 and
        // no label yields X1/null.
        return codeArticle + "/" + libelleArticle;
    }
}
