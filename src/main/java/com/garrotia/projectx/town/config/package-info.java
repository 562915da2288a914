/**
 * Binds editor labels in this package to the "editor.town" message bundle.
 */
@EditorMessageBundle("editor.town")
package com.garrotia.projectx.town.config;

import com.garrotia.editor.EditorMessageBundle;
