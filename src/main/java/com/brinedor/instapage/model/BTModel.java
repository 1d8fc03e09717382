package com.brinedor.instapage.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Base of the app's models, built empty or from the server's JSON dict (subclasses read their
 * fields from it).
 */
public class BTModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public BTModel() {
    }

    public BTModel(JSONObject dict) {
    }
}
