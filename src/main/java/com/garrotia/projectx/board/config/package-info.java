/**
 * Marks this package with the editor.board message bundle through a package-level annotation.
 */
@EditorMessageBundle("editor.board")
package com.garrotia.projectx.board.config;

import com.garrotia.editor.EditorMessageBundle;
