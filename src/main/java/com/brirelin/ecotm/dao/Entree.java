/*
 * Holds one entree as mutable fields behind getters and setters: a Long id, weights and
 * quantities, client, bon, camion and article keys with their codes and labels, three boolean
 * states and a java.util.Date. Primitive and boxed numbers are mixed, so some fields default to
 * 0.0 or false while others default to null, and callers reading the boxed ones must allow for
 * null. Instances are built empty, from an id, or from all twenty-seven values in declaration
 * order. There is no toString, equals or validation, and no field is derived from another.
 */
package com.brirelin.ecotm.dao;

import java.util.Date;

/**
 * POJO entree
 */
public class Entree{
    private Long id;

    /**
     * The two weights are primitive doubles and read as 0.0 when unset; nothing here computes one
     * from the other or from quantite.
     */
    private double poidsPeseeTaree;
    private double poidsPeseeBrut;
    /**
     * quantite and quantiteP1 are boxed Doubles that stay null until set, and assigning a null
     * getQuantite() result to a double throws NullPointerException on unboxing.
     */
    private Double quantite;
    private Double quantiteP1;
    /**
     * clefChauffeur is a String, unlike the other clef fields, which are ints, so it cannot be
     * compared with them numerically without conversion.
     */
    private String clefChauffeur;
    private String nomChauffeur;
    /**
     * clefLigneBon, clefClient, clefBon, clefCamion and clefArticle are ints that read as 0 when
     * unset, so here a stored 0 cannot be told apart from an unset key.
     */
    private int clefLigneBon;
    private int clefClient;
    private String codeClient;
    private String nomClient;
    private int clefBon;
    private String numBon;
    /**
     * getDate and setDate pass the same Date object in and out, so mutating the supplied or
     * returned Date also changes this entree's date.
     */
    private Date date;
    private String numRemorque;
    /**
     * block, valide and fact start false. Their getters are named getBlock, getValide and getFact
     * rather than using the is prefix.
     */
    private boolean block;
    private boolean valide;
    private boolean fact;
    private int clefCamion;
    private String immatriculation;
    private int clefArticle;
    private String codeArticle;
    private String libelleArticle;
    /**
     * libelleArt is separate from libelleArticle, and setting one leaves the other unchanged.
     */
    private String libelleArt;
    /**
     * tarifArticle and tvaArticle are boxed like the quantities and are null until set, whereas
     * Article keeps its tvaArticle as a primitive double that starts at 0.0.
     */
    private Double tarifArticle;
    private String uniteArticle;
    private Double tvaArticle;

    public Entree() {
    }

    public Entree(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow field order. Boxed slots accept null, and a plain double such as 12.5 is
     * autoboxed into them. A null literal in a primitive slot such as poidsPeseeBrut or clefClient
     * does not compile.
     */
    public Entree(Long id, double poidsPeseeTaree, double poidsPeseeBrut, Double quantite, Double quantiteP1, String clefChauffeur, String nomChauffeur, int clefLigneBon, int clefClient, String codeClient, String nomClient, int clefBon, String numBon, Date date, String numRemorque, boolean block, boolean valide, boolean fact, int clefCamion, String immatriculation, int clefArticle, String codeArticle, String libelleArticle, String libelleArt, Double tarifArticle, String uniteArticle, Double tvaArticle) {
        this.id = id;
        this.poidsPeseeTaree = poidsPeseeTaree;
        this.poidsPeseeBrut = poidsPeseeBrut;
        this.quantite = quantite;
        this.quantiteP1 = quantiteP1;
        this.clefChauffeur = clefChauffeur;
        this.nomChauffeur = nomChauffeur;
        this.clefLigneBon = clefLigneBon;
        this.clefClient = clefClient;
        this.codeClient = codeClient;
        this.nomClient = nomClient;
        this.clefBon = clefBon;
        this.numBon = numBon;
        this.date = date;
        this.numRemorque = numRemorque;
        this.block = block;
        this.valide = valide;
        this.fact = fact;
        this.clefCamion = clefCamion;
        this.immatriculation = immatriculation;
        this.clefArticle = clefArticle;
        this.codeArticle = codeArticle;
        this.libelleArticle = libelleArticle;
        this.libelleArt = libelleArt;
        this.tarifArticle = tarifArticle;
        this.uniteArticle = uniteArticle;
        this.tvaArticle = tvaArticle;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getPoidsPeseeTaree() {
        return poidsPeseeTaree;
    }

    public void setPoidsPeseeTaree(double poidsPeseeTaree) {
        this.poidsPeseeTaree = poidsPeseeTaree;
    }

    public double getPoidsPeseeBrut() {
        return poidsPeseeBrut;
    }

    public void setPoidsPeseeBrut(double poidsPeseeBrut) {
        this.poidsPeseeBrut = poidsPeseeBrut;
    }

    public Double getQuantite() {
        return quantite;
    }

    public void setQuantite(Double quantite) {
        this.quantite = quantite;
    }

    public Double getQuantiteP1() {
        return quantiteP1;
    }

    public void setQuantiteP1(Double quantiteP1) {
        this.quantiteP1 = quantiteP1;
    }

    public String getClefChauffeur() {
        return clefChauffeur;
    }

    public void setClefChauffeur(String clefChauffeur) {
        this.clefChauffeur = clefChauffeur;
    }

    public String getNomChauffeur() {
        return nomChauffeur;
    }

    public void setNomChauffeur(String nomChauffeur) {
        this.nomChauffeur = nomChauffeur;
    }

    public int getClefLigneBon() {
        return clefLigneBon;
    }

    public void setClefLigneBon(int clefLigneBon) {
        this.clefLigneBon = clefLigneBon;
    }

    public int getClefClient() {
        return clefClient;
    }

    public void setClefClient(int clefClient) {
        this.clefClient = clefClient;
    }

    public String getCodeClient() {
        return codeClient;
    }

    public void setCodeClient(String codeClient) {
        this.codeClient = codeClient;
    }

    public String getNomClient() {
        return nomClient;
    }

    public void setNomClient(String nomClient) {
        this.nomClient = nomClient;
    }

    public int getClefBon() {
        return clefBon;
    }

    public void setClefBon(int clefBon) {
        this.clefBon = clefBon;
    }

    public String getNumBon() {
        return numBon;
    }

    public void setNumBon(String numBon) {
        this.numBon = numBon;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getNumRemorque() {
        return numRemorque;
    }

    public void setNumRemorque(String numRemorque) {
        this.numRemorque = numRemorque;
    }

    public boolean getBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean getValide() {
        return valide;
    }

    public void setValide(boolean valide) {
        this.valide = valide;
    }

    public boolean getFact() {
        return fact;
    }

    public void setFact(boolean fact) {
        this.fact = fact;
    }

    public int getClefCamion() {
        return clefCamion;
    }

    public void setClefCamion(int clefCamion) {
        this.clefCamion = clefCamion;
    }

    public String getImmatriculation() {
        return immatriculation;
    }

    public void setImmatriculation(String immatriculation) {
        this.immatriculation = immatriculation;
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

    public String getLibelleArt() {
        return libelleArt;
    }

    public void setLibelleArt(String libelleArt) {
        this.libelleArt = libelleArt;
    }

    public Double getTarifArticle() {
        return tarifArticle;
    }

    public void setTarifArticle(Double tarifArticle) {
        this.tarifArticle = tarifArticle;
    }

    public String getUniteArticle() {
        return uniteArticle;
    }

    public void setUniteArticle(String uniteArticle) {
        this.uniteArticle = uniteArticle;
    }

    public Double getTvaArticle() {
        return tvaArticle;
    }

    public void setTvaArticle(Double tvaArticle) {
        this.tvaArticle = tvaArticle;
    }
}
