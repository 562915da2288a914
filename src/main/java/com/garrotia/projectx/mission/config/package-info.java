/**
 * Annotates the mission config package with d, passing the value "editor.mission".
 */
@d("editor.mission")
package com.garrotia.projectx.mission.config;

import com.garrotia.editor.d;
