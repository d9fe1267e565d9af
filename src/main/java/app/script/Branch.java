/*
 * Pairs an int key with a node; TypedNode keeps its field settings as these.
 */
package app.script;

import widgets.Form;

final class Branch {
    int key;
    Form value;
    public Branch(int key, Form value) {
        this.key = key;
        this.value = value;
    }
}
