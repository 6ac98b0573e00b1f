/*
 * A Gson type token for a list of NbWebResource, so readIndex gets typed elements from the index
 * JSON.
 */
package com.selrezo.zallanex.utilities;

import com.google.gson.reflect.TypeToken;
import com.selrezo.zallanex.model.NbWebResource;

import java.util.List;

public  final   class ResourceListType extends TypeToken<List<? extends NbWebResource>>{

    ResourceListType() {
    }
}
