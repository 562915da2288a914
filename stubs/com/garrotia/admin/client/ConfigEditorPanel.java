// Stand-in for the framework's ConfigEditorPanel, written from this project's callers.
package com.garrotia.admin.client;

public class ConfigEditorPanel extends javax.swing.JPanel
{
}
