package com.qualeto.android.config;

import org.acra.annotation.ReportsCrashes;

/**
 * The application class the manifest names. ACRA reads its annotation; reports go to the server
 * (see AbstractMainApplication).
 */
@ReportsCrashes(formKey = "")
public class MainApplication extends AbstractMainApplication {
}
