/*
 * Carries one badge record as mutable fields with no behaviour beyond storage. It has a Long id,
 * int fields such as clefClient, clefArticle, clefChantier and the three clef...Caracterisation
 * values, String fields numBadge, numRFID and the two plate fields, and one boolean flag. Values
 * pass in through one of three constructors or the setters and come out through matching getters,
 * with no validation or cross-field checks. toString exposes only numBadge.
 */
package com.brirelin.ecotm.dao;

public class BadgePont {
    /**
     * Apart from the Strings, id is the only reference field. When a constructor leaves them
     * unset, the int fields start at 0 and isCaracterisation starts at false.
     */
    private Long id;
    private int clefBadgePont;
    private String numBadge;
    private int clefClient;
    private String immatCamion;
    private String immatCamionTransporteur;
    private int clefArticle;
    private int clefChantier;
    private String numRFID;
    private int clefMouvCaracterisation;
    private int clefBonCaracterisation;
    private int clefSiteCaracterisation;
    /**
     * The getter and setter for this flag are named getIsCaracterisation and setIsCaracterisation,
     * so they keep the is prefix of the field name inside the accessor name.
     */
    private boolean isCaracterisation;

    public BadgePont() {

    }

    public BadgePont(Long id) {
        this.id = id;
    }

    /**
     * Takes every field in declaration order. The three consecutive clef...Caracterisation ints
     * share one type, so swapping two of them still compiles and silently stores the wrong key.
     */
    public BadgePont(Long id, int clefBadgePont, String numBadge, int clefClient, String immatCamion, String immatCamionTransporteur, int clefArticle, int clefChantier, String numRFID, int clefMouvCaracterisation, int clefBonCaracterisation, int clefSiteCaracterisation, boolean isCaracterisation) {
        this.id = id;
        this.clefBadgePont = clefBadgePont;
        this.numBadge = numBadge;
        this.clefClient = clefClient;
        this.immatCamion = immatCamion;
        this.immatCamionTransporteur = immatCamionTransporteur;
        this.clefArticle = clefArticle;
        this.clefChantier = clefChantier;
        this.numRFID = numRFID;
        this.clefMouvCaracterisation = clefMouvCaracterisation;
        this.clefBonCaracterisation = clefBonCaracterisation;
        this.clefSiteCaracterisation = clefSiteCaracterisation;
        this.isCaracterisation = isCaracterisation;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getClefBadgePont() {
        return clefBadgePont;
    }

    public void setClefBadgePont(int clefBadgePont) {
        this.clefBadgePont = clefBadgePont;
    }

    public String getNumBadge() {
        return numBadge;
    }

    public void setNumBadge(String numBadge) {
        this.numBadge = numBadge;
    }

    public int getClefClient() {
        return clefClient;
    }

    public void setClefClient(int clefClient) {
        this.clefClient = clefClient;
    }

    public String getImmatCamion() {
        return immatCamion;
    }

    public void setImmatCamion(String immatCamion) {
        this.immatCamion = immatCamion;
    }

    public String getImmatCamionTransporteur() {
        return immatCamionTransporteur;
    }

    public void setImmatCamionTransporteur(String immatCamionTransporteur) {
        this.immatCamionTransporteur = immatCamionTransporteur;
    }

    public int getClefArticle() {
        return clefArticle;
    }

    public void setClefArticle(int clefArticle) {
        this.clefArticle = clefArticle;
    }

    public int getClefChantier() {
        return clefChantier;
    }

    public void setClefChantier(int clefChantier) {
        this.clefChantier = clefChantier;
    }

    public String getNumRFID() {
        return numRFID;
    }

    public void setNumRFID(String numRFID) {
        this.numRFID = numRFID;
    }

    public int getClefMouvCaracterisation() {
        return clefMouvCaracterisation;
    }

    public void setClefMouvCaracterisation(int clefMouvCaracterisation) {
        this.clefMouvCaracterisation = clefMouvCaracterisation;
    }

    public int getClefBonCaracterisation() {
        return clefBonCaracterisation;
    }

    public void setClefBonCaracterisation(int clefBonCaracterisation) {
        this.clefBonCaracterisation = clefBonCaracterisation;
    }

    public int getClefSiteCaracterisation() {
        return clefSiteCaracterisation;
    }

    public void setClefSiteCaracterisation(int clefSiteCaracterisation) {
        this.clefSiteCaracterisation = clefSiteCaracterisation;
    }

    public boolean getIsCaracterisation() {
        return isCaracterisation;
    }

    /**
     * The parameter is named caracterisation, without the prefix, so the assignment needs no this
     * qualifier.
     */
    public void setIsCaracterisation(boolean caracterisation) {
        isCaracterisation = caracterisation;
    }

    @Override
    public String toString() {
        // Returns numBadge itself, so the result is null when no badge number was set; string
        // concatenation would give the text null instead.
        return numBadge;
    }
}
