/*
 * Holds a Camion's id, three int keys and immatriculation, and orders instances by that
 * immatriculation string alone.
 */
package com.brirelin.ecotm.dao;

/**
 * POJO camion
 */
public class Camion implements Comparable {

    /**
     * No constructor sets clefCamionClient or clefCamionTransporteur; they stay 0 until their
     * setters are called.
     */
    private int clefCamionClient;
    private int clefCamionTransporteur;
    private Long id;
    private int clefCamion;
    private String immatriculation;

    public Camion() {

    }

    public Camion(Long id) {
        this.id = id;
    }

    public Camion(Long id, int clefCamion, String immatriculation) {
        this.id = id;
        this.clefCamion = clefCamion;
        this.immatriculation = immatriculation;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getClefCamion() {
        return clefCamion;
    }

    public void setClefCamion(int clefCamion) {
        this.clefCamion = clefCamion;
    }

    public int getClefCamionClient() {
        return clefCamionClient;
    }

    public void setClefCamionClient(int clefCamionClient) {
        this.clefCamionClient = clefCamionClient;
    }

    public int getClefCamionTransporteur() {
        return clefCamionTransporteur;
    }

    public void setClefCamionTransporteur(int clefCamionTransporteur) {
        this.clefCamionTransporteur = clefCamionTransporteur;
    }

    public String getImmatriculation() {
        return immatriculation;
    }

    public void setImmatriculation(String immatriculation) {
        this.immatriculation = immatriculation;
    }

    @Override
    public int compareTo(Object o) {
        // The cast throws ClassCastException for anything but a Camion, and a null immatriculation
        // on either side throws NullPointerException. The comparison is case-sensitive by char
        // value, so AB12 sorts before ab12 because A (65) is less than a (97).
        Camion comparaison = (Camion) o;
        return this.immatriculation.compareTo(comparaison.immatriculation);
    }

    @Override
    public String toString() {
        return immatriculation;
    }
}
