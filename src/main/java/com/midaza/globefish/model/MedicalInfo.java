/*
 * Holds a name and an id as two public string fields, with no behaviour.
 */
package com.midaza.globefish.model;

public class MedicalInfo {
    public String name;
    public String id;
}
