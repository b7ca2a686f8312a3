/*
 * Plain data holder for a client that compares and hashes by its integer key alone and shows its
 * name as its text.
 */
package com.brirelin.ecotm.dao;

/**
 * POJO client
 */
public class Client {

    /**
     * A nullable object id kept apart from clefClient; equality and hashing ignore it.
     */
    private Long id;

    private int clefClient;

    private String codeClient;

    private String nomClient;

    public Client() {
    }

    public Client(Long id, int clefClient, String codeClient, String nomClient) {
        this.id = id;
        this.clefClient = clefClient;
        this.codeClient = codeClient;
        this.nomClient = nomClient;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    /**
     * Two clients are the same client when their keys are equal (ArrayAdapter.getPosition).
     */
    @Override
    public boolean equals(Object o) {
        // Example: two clients with key 12, one named A and one named B, are equal, so lookups and
        // sets treat them as one; id, code and name play no part.
        return o instanceof Client && ((Client) o).clefClient == clefClient;
    }

    @Override
    public int hashCode() {
        return clefClient;
    }

    @Override
    public String toString() {
        return nomClient;
    }
}
