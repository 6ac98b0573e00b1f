/*
 * Subclassing GenericTypeIndicator lets Firebase read a child's value as an ArrayList of
 * CachedFile with its element type kept.
 */
package com.selrezo.zallanex.utilities;

import com.google.firebase.database.GenericTypeIndicator;
import com.selrezo.zallanex.model.CachedFile;

import java.util.ArrayList;

public  final   class CachedFileListType extends GenericTypeIndicator<ArrayList<CachedFile>>{

    CachedFileListType() {
    }
}
