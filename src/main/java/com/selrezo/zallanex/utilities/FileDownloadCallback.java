/*
 * Handles the bytes fetched for one web resource. It writes them into the cache folder under the
 * given file name, sets that name on the resource, adds it to the shared index list and saves the
 * whole list as the index. A failed fetch is only logged, so the resource stays out of the index
 * and the next sync fetches it again.
 */
package com.selrezo.zallanex.utilities;

import com.android.volley.VolleyError;
import com.selrezo.zallanex.model.NbWebResource;

import java.io.FileOutputStream;
import java.util.List;

public final   class    FileDownloadCallback implements BytesLoader.ByteResponseCallback {

    FileDownloadCallback(String fileName, NbWebResource resource, List<NbWebResource> indexedResources){
        this.fileName = fileName;
        this.resource = resource;
        this.indexedResources = indexedResources;
    }
    final String  fileName;
    final NbWebResource resource;
    final List<NbWebResource>   indexedResources;

    @Override
    public void onBytesError(VolleyError error) {
        HybridCache.log("File not downloaded - " + resource.getUrl());
        CrashlyticsLogger.logException(error);
    }

    @Override
    public void onBytesReceived(byte[] response) {
        try {
            HybridCache cache = HybridCache.instance;
            FileOutputStream stream = HybridCache.openCacheStream(cache, fileName);
            stream.write(response);
            stream.close();
            // The name is set and the list saved only after the write and close succeed, so the
            // index never points at a file that failed to write; an exception skips all three
            // steps.
            resource.setFileName(fileName);
            indexedResources.add(resource);
            HybridCache.saveIndex(cache, indexedResources);
            HybridCache.log("File Downloaded - " + resource.getUrl());

        } catch (Exception e) {
            HybridCache.log("Unable to Download file");
            CrashlyticsLogger.logException(e);

        }
    }
}
