// Stand-in for Firebase App Indexing, which is not served: builds user actions.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public class Actions {
    public static Action newView(String title, String url) {
        return new Action("ViewAction", title, url);
    }
}
