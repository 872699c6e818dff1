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
     * fragmentsObscured must not be null.
     */
    public HostRecord(short[] hostSamples, Integer[] fragmentsObscured){
        hostAudio = hostSamples;
        hostFragments = new ArrayList<>(Arrays.asList(fragmentsObscured));
    }
}
