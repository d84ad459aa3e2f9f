// Stand-in for Firebase App Indexing, which is not served: a user action on a page of the app.
package com.google.firebase.appindexing;

public class Action {
    public final String type;
    public final String title;
    public final String url;

    public Action(String type, String title, String url) {
        this.type = type;
        this.title = title;
        this.url = url;
    }
}
