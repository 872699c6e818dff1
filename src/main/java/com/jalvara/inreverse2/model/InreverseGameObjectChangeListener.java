package com.jalvara.inreverse2.model;

import java.util.ArrayList;

/**
 * Receives a plain list of GameObject instances on change.
 */
public interface InreverseGameObjectChangeListener {
    void onChange(ArrayList<GameObject> results);
}
