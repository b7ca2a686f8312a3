/*
 * Plain data holder for a weighbridge setup: two integer keys, a request frame string, a reply
 * size, and start and end positions as ints. Nothing here checks the values, so sizes and
 * positions may be any int, even negative or with the start after the end, and all fields stay 0
 * or null until set.
 */
package com.brirelin.ecotm.dao;

/**
 * POJO pont bascule : protocole de pesée Bluetooth du chauffeur
 */
public class PontBascule {

    private int clefPontBascule;

    private int clefProtocolePont;

    /**
     * Kept as a String; no conversion to bytes or encoding happens here.
     */
    private String trameDemandePesee;

    private int trameRetourSize;

    private int positionDebutTrame;

    private int positionFinTrame;

    public int getClefPontBascule() {
        return clefPontBascule;
    }

    public void setClefPontBascule(int clefPontBascule) {
        this.clefPontBascule = clefPontBascule;
    }

    public int getClefProtocolePont() {
        return clefProtocolePont;
    }

    public void setClefProtocolePont(int clefProtocolePont) {
        this.clefProtocolePont = clefProtocolePont;
    }

    public String getTrameDemandePesee() {
        return trameDemandePesee;
    }

    public void setTrameDemandePesee(String trameDemandePesee) {
        this.trameDemandePesee = trameDemandePesee;
    }

    public int getTrameRetourSize() {
        return trameRetourSize;
    }

    public void setTrameRetourSize(int trameRetourSize) {
        this.trameRetourSize = trameRetourSize;
    }

    public int getPositionDebutTrame() {
        return positionDebutTrame;
    }

    public void setPositionDebutTrame(int positionDebutTrame) {
        this.positionDebutTrame = positionDebutTrame;
    }

    public int getPositionFinTrame() {
        return positionFinTrame;
    }

    public void setPositionFinTrame(int positionFinTrame) {
        this.positionFinTrame = positionFinTrame;
    }
}
