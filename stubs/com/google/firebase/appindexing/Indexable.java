// Stand-in for Firebase App Indexing, which is not served: a document of the on-device index.
package com.google.firebase.appindexing;

public class Indexable {
    public final String name;
    public final String url;

    public Indexable(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
