// Stand-in for Firebase App Indexing, which is not served: the open actions are kept in memory.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserActions {
    private static final FirebaseUserActions instance = new FirebaseUserActions();
    public final List<Action> openActions = new ArrayList<>();

    public static FirebaseUserActions getInstance() {
        return instance;
    }

    public Task<Void> start(Action action) {
        openActions.add(action);
        return Tasks.forResult(null);
    }

    public Task<Void> end(Action action) {
        openActions.remove(action);
        return Tasks.forResult(null);
    }
}
