/*
 * Stores one caracterisation record in fifteen mutable fields, each reached through a getter and
 * setter, with no validation and no toString of its own, so printing one shows Object's
 * class-and-hash form. It pairs int keys such as clefClient, clefChantier, clefArticle and
 * clefBadgePont with String values such as nomClient, numBadge, numChantier and libelleArticle.
 * Nothing here keeps a key and its String in step. Instances are built empty, from an id alone, or
 * from every field in declaration order.
 */
package com.brirelin.ecotm.dao;

public class Caracterisation {
    /**
     * id is the one boxed field and stays null until it is set.
     */
    private Long id;

    private int clefCaracterisationEcotmMobile;
    private int clefClient;
    private String nomClient;
    private int clefChantier;
    private String numBadge;
    private String numChantier;
    private int clefBon;
    private int clefArticle;
    /**
     * The date and time are plain Strings with no parsing or format check, so any text is
     * accepted, and comparing two of them with compareTo orders them by characters, not by time.
     */
    private String dateReception;
    private String heureReception;
    private int clefSite;
    private String libelleArticle;
    private int clefBadgePont;
    /**
     * Defaults to false when built by the empty or id-only constructor; its accessors are
     * getIsSortie and setIsSortie.
     */
    private boolean isSortie;

    public Caracterisation() {

    }

    public Caracterisation(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the field list. clefBon, clefArticle and clefSite are plain ints
     * with no distinct type, so the compiler cannot catch two keys passed in swapped positions.
     * The adjacent dateReception and heureReception Strings can be swapped in the same way.
     */
    public Caracterisation(Long id, int clefCaracterisationEcotmMobile, int clefClient, String nomClient, int clefChantier, String numBadge, String numChantier, int clefBon, int clefArticle, String dateReception, String heureReception, int clefSite, String libelleArticle, int clefBadgePont, boolean isSortie) {
        this.id = id;
        this.clefCaracterisationEcotmMobile = clefCaracterisationEcotmMobile;
        this.clefClient = clefClient;
        this.nomClient = nomClient;
        this.clefChantier = clefChantier;
        this.numBadge = numBadge;
        this.numChantier = numChantier;
        this.clefBon = clefBon;
        this.clefArticle = clefArticle;
        this.dateReception = dateReception;
        this.heureReception = heureReception;
        this.clefSite = clefSite;
        this.libelleArticle = libelleArticle;
        this.clefBadgePont = clefBadgePont;
        this.isSortie = isSortie;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getClefCaracterisationEcotmMobile() {
        return clefCaracterisationEcotmMobile;
    }

    public void setClefCaracterisationEcotmMobile(int clefCaracterisationEcotmMobile) {
        this.clefCaracterisationEcotmMobile = clefCaracterisationEcotmMobile;
    }

    public int getClefClient() {
        return clefClient;
    }

    public void setClefClient(int clefClient) {
        this.clefClient = clefClient;
    }

    public String getNomClient() {
        return nomClient;
    }

    public void setNomClient(String nomClient) {
        this.nomClient = nomClient;
    }

    public int getClefChantier() {
        return clefChantier;
    }

    public void setClefChantier(int clefChantier) {
        this.clefChantier = clefChantier;
    }

    public String getNumBadge() {
        return numBadge;
    }

    public void setNumBadge(String numBadge) {
        this.numBadge = numBadge;
    }

    public String getNumChantier() {
        return numChantier;
    }

    public void setNumChantier(String numChantier) {
        this.numChantier = numChantier;
    }

    public int getClefBon() {
        return clefBon;
    }

    public void setClefBon(int clefBon) {
        this.clefBon = clefBon;
    }

    public int getClefArticle() {
        return clefArticle;
    }

    public void setClefArticle(int clefArticle) {
        this.clefArticle = clefArticle;
    }

    public String getDateReception() {
        return dateReception;
    }

    public void setDateReception(String dateReception) {
        this.dateReception = dateReception;
    }

    public String getHeureReception() {
        return heureReception;
    }

    public void setHeureReception(String heureReception) {
        this.heureReception = heureReception;
    }

    public int getClefSite() {
        return clefSite;
    }

    public void setClefSite(int clefSite) {
        this.clefSite = clefSite;
    }

    public String getLibelleArticle() {
        return libelleArticle;
    }

    public void setLibelleArticle(String libelleArticle) {
        this.libelleArticle = libelleArticle;
    }

    public int getClefBadgePont() {
        return clefBadgePont;
    }

    public void setClefBadgePont(int clefBadgePont) {
        this.clefBadgePont = clefBadgePont;
    }

    public boolean getIsSortie() {
        return isSortie;
    }

    public void setIsSortie(boolean sortie) {
        isSortie = sortie;
    }
}
