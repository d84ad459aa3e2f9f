// Stand-in for Firebase App Indexing, which is not served: builds index documents.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

/**
 * Collects a name and URL through chained setters, then builds an Indexable from them.
 */
public class Indexables {
    public static Builder digitalDocumentBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String name;
        private String url;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Indexable build() {
            return new Indexable(name, url);
        }
    }
}
