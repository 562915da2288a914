// Stand-in for the framework's DSetEditor, written from this project's callers.
package com.garrotia.admin.client;

public class DSetEditor<E extends com.garrotia.presents.dobj.DSet.Entry> extends javax.swing.JPanel
{
}
