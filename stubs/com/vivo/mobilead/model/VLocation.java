/*
 * Stands in for the vivo ad SDK (com.vivo.mobilead), which is not in this build: a plain stand-in.
 * A location the app may hand to the SDK (the project hands none).
 */
package com.vivo.mobilead.model;

public class VLocation {
}
