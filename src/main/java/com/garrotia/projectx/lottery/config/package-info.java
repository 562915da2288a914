/**
 * Names editor.lottery as this config package's editor message bundle.
 */
@EditorMessageBundle("editor.lottery")
package com.garrotia.projectx.lottery.config;

import com.garrotia.editor.EditorMessageBundle;
