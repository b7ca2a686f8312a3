/*
 * Plain data holder pairing a parameter key and name with an active flag, which reads false until
 * setActif is called.
 */
package com.brirelin.ecotm.dao;

/**
 * POJO paramètre EcoTM (fonction activée ou non pour le chauffeur)
 */
public class ParamEcoTM {

    /**
     * 0 until set, since nothing here assigns it.
     */
    private int clefParamEcoTM;

    private String param;

    private boolean actif;

    public int getClefParamEcoTM() {
        return clefParamEcoTM;
    }

    public void setClefParamEcoTM(int clefParamEcoTM) {
        this.clefParamEcoTM = clefParamEcoTM;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public boolean getActif() {
        return actif;
    }

    public void setActif(boolean actif) {
        this.actif = actif;
    }
}
