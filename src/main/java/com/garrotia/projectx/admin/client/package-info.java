/**
 * Ties this package's classes to the editor.admin message bundle.
 */
@EditorMessageBundle("editor.admin")
package com.garrotia.projectx.admin.client;

import com.garrotia.editor.EditorMessageBundle;
