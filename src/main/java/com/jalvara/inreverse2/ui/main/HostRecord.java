package com.jalvara.inreverse2.ui.main;

import java.util.ArrayList;
import java.util.Arrays;

public class HostRecord {
    public short[] hostAudio;
    public ArrayList<Integer> hostFragments;

    public HostRecord(){

    }
    /**
     * The sample array is kept as given. Fragments are copied into a new mutable list, so
     * fragments must not be null.
     */
    public HostRecord(short[] hostSamples, Integer[] fragments){
        hostAudio = hostSamples;
        hostFragments = new ArrayList<>(Arrays.asList(fragments));
    }
}
