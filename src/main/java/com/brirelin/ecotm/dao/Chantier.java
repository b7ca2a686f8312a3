/*
 * Holds one chantier as eight mutable fields behind getters and setters. An instance is built
 * empty, from an id, or from every field in declaration order, and toString joins numChantier and
 * villeChantier.
 */
package com.brirelin.ecotm.dao;

/**
 * POJO chantier
 */
public class Chantier {
    private Long id;

    private int clefChantier;

    private String responsableChantier;

    private String numChantier;

    /**
     * numChantier2, adresse1 and adresse2 are stored and returned as given but take no part in
     * toString.
     */
    private String numChantier2;

    private String adresse1;

    private String adresse2;

    private String villeChantier;

    public Chantier() {
    }

    public Chantier(Long id) {
        this.id = id;
    }

    /**
     * The six String arguments after clefChantier come in a row, so passing them out of order
     * compiles and silently stores values in the wrong fields.
     */
    public Chantier(Long id, int clefChantier, String responsableChantier, String numChantier, String numChantier2, String adresse1, String adresse2, String villeChantier) {
        this.id = id;
        this.clefChantier = clefChantier;
        this.responsableChantier = responsableChantier;
        this.numChantier = numChantier;
        this.numChantier2 = numChantier2;
        this.adresse1 = adresse1;
        this.adresse2 = adresse2;
        this.villeChantier = villeChantier;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getClefChantier() {
        return clefChantier;
    }

    public void setClefChantier(int clefChantier) {
        this.clefChantier = clefChantier;
    }

    public String getResponsableChantier() {
        return responsableChantier;
    }

    public void setResponsableChantier(String responsableChantier) {
        this.responsableChantier = responsableChantier;
    }

    public String getNumChantier() {
        return numChantier;
    }

    public void setNumChantier(String numChantier) {
        this.numChantier = numChantier;
    }

    public String getNumChantier2() {
        return numChantier2;
    }

    public void setNumChantier2(String numChantier2) {
        this.numChantier2 = numChantier2;
    }

    public String getAdresse1() {
        return adresse1;
    }

    public void setAdresse1(String adresse1) {
        this.adresse1 = adresse1;
    }

    public String getAdresse2() {
        return adresse2;
    }

    public void setAdresse2(String adresse2) {
        this.adresse2 = adresse2;
    }

    public String getVilleChantier() {
        return villeChantier;
    }

    public void setVilleChantier(String villeChantier) {
        this.villeChantier = villeChantier;
    }

    @Override
    public String toString() {
        // Nulls print as the word null, so numChantier C-12 with no villeChantier yields C-12
        // null; the separator is a single space.
        return numChantier + " " + villeChantier;
    }
}
