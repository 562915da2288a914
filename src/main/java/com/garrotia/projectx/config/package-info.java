/**
 * Tells the editor which message bundle to use for every class in this package.
 */
@EditorMessageBundle("editor.projectx")
package com.garrotia.projectx.config;

import com.garrotia.editor.EditorMessageBundle;
