/**
 * Annotates the whole package with EditorMessageBundle, passing the value "editor.admin".
 */
@EditorMessageBundle("editor.admin")
package com.garrotia.projectx.admin.data;

import com.garrotia.editor.EditorMessageBundle;
