/*
 * Keeps local copies of web resources listed under a Firebase Realtime Database node and serves
 * them to a WebView in place of network loads. startSync reads the node once, merges its
 * children's lists and passes them to syncCachedFiles. That method drops indexed entries no longer
 * listed, deletes their files and saves the index, then fetches each missing resource with a
 * FileDownloadCallback that stores the file and saves the index again. The index is a JSON list of
 * resources in a file named index inside the nbCache folder. interceptRequest uses findResource to
 * look a request URL up in that index and streams the matching file back.
 */
package com.selrezo.zallanex.utilities;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.selrezo.zallanex.AppController;
import com.selrezo.zallanex.model.CachedFile;
import com.selrezo.zallanex.model.NbWebResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class HybridCache {
    /**
     * Sole instance, since the constructor is private; the static wrappers at the bottom reach the
     * private instance methods through it.
     */
    public static  final   HybridCache   instance  = new HybridCache();

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    private HybridCache() {
    }

    public static final   void   log(String  message) {
        // Log output is disabled.
    }

    /**
     * Reads the index file one char at a time and parses it as a JSON list. A missing file, a read
     * or parse failure, or JSON null all yield a new empty list, so callers never get null. Each
     * call parses the file again, so edits to the returned list persist only through writeIndex.
     */
    private final   List<NbWebResource>   readIndex() {
        try {
            File             cacheDirectory = getCacheDirectory();
            File index     = new File(cacheDirectory, "index");
            if (index.exists()) {
                StringBuilder builder   = new StringBuilder();
                FileReader    reader    = new FileReader(index);
                int           charValue = 0;
                while ((charValue = reader.read()) != -1) {
                    builder.append((char) charValue);
                }
                reader.close();
                // The token keeps the generic element type, so Gson builds NbWebResource objects
                // instead of plain maps.
                Type resourceListType = new ResourceListType().getType();
                List<NbWebResource> resources = new Gson().fromJson(builder.toString(), resourceListType);
                if (resources != null) {
                    return resources;
                }
            }
        } catch (IOException | JsonParseException e) {
            CrashlyticsLogger.logException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Replaces the index file with the JSON of the given list. An IO failure is only logged and
     * the caller is not told.
     */
    private final   void   writeIndex(List<? extends NbWebResource>  indexList) {
        try {
            File    cacheDirectory = getCacheDirectory();
            File index     = new File(cacheDirectory, "index");
            FileWriter writer  = new FileWriter(index);
            writer.write(new Gson().toJson(indexList));
            writer.close();
        } catch (IOException e) {
            CrashlyticsLogger.logException(e);
        }
    }

    /**
     * Makes the index match the given list. It first builds one wanted resource per listed file
     * path. It then removes, and deletes the file of, each indexed entry not wanted. Finally it
     * starts a fetch for each wanted resource not yet indexed. Both membership tests use contains,
     * so they follow NbWebResource's equals.
     */
    private final   void   syncCachedFiles(List<CachedFile> cachedFiles) {
        List<NbWebResource> resources = new ArrayList<>();
        for (CachedFile cachedFile : cachedFiles) {
            for (String filePath : cachedFile.getFiles()) {
                // Every path of one CachedFile entry gets that entry's content type, and the
                // encoding is fixed at UTF-8 for all files.
                NbWebResource resource = new NbWebResource(filePath, "UTF-8", cachedFile.getContentType(), "");
                resources.add(resource);
                log("Files from firebase - "+filePath);
            }
        }

        // The same list is handed to every download callback, which appends to it and rewrites the
        // index; the removals made here are saved at once.
        List<NbWebResource> indexedResources = readIndex();
        Iterator<NbWebResource> iterator = indexedResources.iterator();
        while(iterator.hasNext()) {
            try {
                NbWebResource resource = iterator.next();
                // The index entry is removed even when delete returns false, for example when the
                // file is already gone.
                if(!resources.contains(resource)) {
                    File file = new File(getCacheDirectory().getAbsolutePath() + "/" + resource.getFileName());
                    boolean fileDeleted = file.delete();

                    if(fileDeleted) {
                        log("File deleted - "+resource.getUrl());
                    }

                    iterator.remove();
                }
            } catch (Exception e) {
                CrashlyticsLogger.logException(e);
            }

        }
        writeIndex(indexedResources);

        // Only resources missing from the trimmed index are fetched, each under a new random file
        // name. One whose fetch fails stays unindexed and is tried again on the next sync.
        for (NbWebResource resource : resources) {
            try {
                if(!indexedResources.contains(resource)) {
                    String fileName = randomFileName();
                    BytesLoader.fetchBytes(resource.getUrl(), new FileDownloadCallback(fileName, resource, indexedResources));
                }
            } catch (Exception e) {
                CrashlyticsLogger.logException(e);
            }
        }
    }

    // Eight random lowercase letters followed by the current time in milliseconds.
    private final String randomFileName() {
        Random                                   random  = new Random();
        String                                   fileName = "";
        String                      allowedChars = "abcdefghijklmnopqrstuvwxyz";
        // i runs from 0 to 7, giving eight picks; nextInt(26) gives an index from 0 to 25 into the
        // 26 letters.
        for (int i = 0; i <= 7; i++) {
            fileName = fileName + allowedChars.charAt(random.nextInt(26));
        }

        // The millisecond suffix means two names can clash only if they draw the same eight
        // letters in the same millisecond.
        return fileName + System.currentTimeMillis();
    }

    /**
     * Returns the nbCache folder inside the app cache directory and creates it on first use. It
     * throws FileNotFoundException only when the folder is missing and mkdir fails. mkdir creates
     * just this one level under getCacheDir.
     */
    public static final File getCacheDirectory() throws FileNotFoundException {
        Application   application = AppController.getInstance();
        File cacheDir  = application.getCacheDir();
        File nbCacheDirectory  = new File(cacheDir, "nbCache");
        if ((!nbCacheDirectory.exists())) {
            if ((nbCacheDirectory.mkdir())) {
                return   nbCacheDirectory;
            }
        } else {
            return   nbCacheDirectory;
        }
        throw  new FileNotFoundException();
    }

    /**
     * Returns a response read from the cached file when the URL is indexed; otherwise returns defaultResponse
     * unchanged. Request headers are available from API 21 on, so older versions always get defaultResponse.
     */
    public static final WebResourceResponse interceptRequest(WebView  webView, WebResourceRequest request, boolean  logMatch,WebResourceResponse defaultResponse) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String reqUrl = request.getUrl().toString();
            // The enable_hybrid_caching preference, true when unset, switches serving from cache
            // off. Any exception, such as FileInputStream failing because the indexed file is
            // gone, is logged and falls through to defaultResponse.
            if (SharedPrefs.getBooleanPref("enable_hybrid_caching",true)) {
                try {
                    NbWebResource     matchedResource   = HybridCache.findResource(reqUrl);

                    if (matchedResource != null) {
                        FileInputStream stream = new FileInputStream(HybridCache.getCacheDirectory().getAbsoluteFile().toString()+"/"+matchedResource.getFileName());
                        WebResourceResponse cachedResponse = new WebResourceResponse(matchedResource.getMimeType(), matchedResource.getEncoding(), stream);
                        cachedResponse.setResponseHeaders(request.getRequestHeaders());
                        // logMatch controls only the log and analytics events; the returned
                        // response is the same either way.
                        if(logMatch)
                        {
                            HybridCache.log("Matched - "+reqUrl);
                            AppUtils.logUrlEvent("Hybrid_UrlMatched",reqUrl,reqUrl);
                        }
                        return cachedResponse;

                    }else{
                        if(logMatch)
                        {
                            HybridCache.log("Not matched - "+reqUrl);
                            AppUtils.logUrlEvent("Hybrid_UrlNotMatched",reqUrl,reqUrl);
                        }
                    }

                } catch (Exception e) {
                    CrashlyticsLogger.logException(e);
                }

            }
        }
        return   defaultResponse;
    }

    /**
     * Opens the named file in the cache folder for writing and replaces any file with that name.
     * The caller must close the stream.
     */
    private final   FileOutputStream  openCacheStream(String  fileName) throws FileNotFoundException {
        File cacheDirectory=HybridCache.getCacheDirectory();
        FileOutputStream stream;

        if (cacheDirectory.exists()) {
            stream = new FileOutputStream(cacheDirectory.getAbsoluteFile() + "/" + fileName);
        } else if (!cacheDirectory.mkdir()) {
            throw new FileNotFoundException();
        } else {
            stream = new FileOutputStream(cacheDirectory.getAbsoluteFile().toString()+"/"+fileName);
        }
        return  stream;
    }

    /**
     * Reads the "cached_files" node once (kept synced) and syncs the files all its children list.
     */
    public static final void startSync() {
        if(SharedPrefs.getBooleanPref("enable_hybrid_caching",true)) {
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            DatabaseReference reference = firebaseDatabase.getReference("cached_files");
            // keepSynced keeps a local copy of the node up to date, so the single read below can
            // be answered from that copy.
            reference.keepSynced(true);
            reference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    CrashlyticsLogger.logInfo("HybridTesting", databaseError.getMessage());
                }

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        CachedFileListType listType = new CachedFileListType();
                        ArrayList<CachedFile> cachedFiles = null;

                        // The children's lists are synced together, so no child's sync deletes
                        // files that only another one lists; with no list the cache stays as it is.
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            // A child with no value gives null and is skipped. A child whose value
                            // has a different shape throws, and the catch logs it and ends the
                            // sync before any files change.
                            ArrayList<CachedFile> cachedFileList = child.getValue(listType);
                            if (cachedFileList != null) {
                                if (cachedFiles == null) cachedFiles = new ArrayList<>();
                                cachedFiles.addAll(cachedFileList);
                            }
                        }
                        if (cachedFiles != null) {
                            HybridCache.syncFromFirebase(HybridCache.instance, cachedFiles);
                        }

                    } catch (Exception e) {
                        CrashlyticsLogger.logException(e);
                    }

                }
            });
        }
    }

    public static final  NbWebResource   findResource(String  requestUrl) {

        try {
            for(NbWebResource resource : HybridCache.instance.readIndex()) {

                if ("text/html".equalsIgnoreCase(resource.getMimeType())) {
                    String      host    = null;
                    Uri requestUri = Uri.parse(requestUrl);
                    // Uri.parse does not return null for a non-null string, and requestUri is used
                    // below without the check in any case.
                    if(requestUri!=null)
                    {
                        host =requestUri.getHost();
                    }
                    StringBuilder hostPath = new StringBuilder();
                    hostPath.append(host);
                    hostPath.append( requestUri.getPath());
                    String         hostUrl  = hostPath.toString();   // only for html
                    String resourceUrl=resource.getUrl();
                    if (resourceUrl.contains(hostUrl)) {
                        return resource;
                    }
                } else{
                    if (requestUrl != null){
                        String resourceUrl =resource.getUrl();
                        if (resourceUrl.contains(requestUrl)) {
                            return   resource;
                        }

                    }
                }

            }
        } catch (Exception e) {
            CrashlyticsLogger.logException(e);
        }

        return  null;

    }

    /**
     * These static wrappers let startSync and FileDownloadCallback call the private instance
     * methods of the given cache.
     */
    public static final  void   syncFromFirebase(HybridCache  cache,  List<CachedFile> cachedFiles) {
        cache.syncCachedFiles(cachedFiles);
    }

    public static final  void   saveIndex(HybridCache  cache,  List<? extends NbWebResource> indexList) {
        cache.writeIndex(indexList);
    }

    public static final FileOutputStream openCacheStream(HybridCache  cache,  String fileName) throws FileNotFoundException {
        return cache.openCacheStream(fileName);
    }
}
