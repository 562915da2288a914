/**
 * Annotates the whole uplink config package with the string "editor.uplink".
 */
@d("editor.uplink")
package com.garrotia.projectx.uplink.config;

import com.garrotia.editor.d;
