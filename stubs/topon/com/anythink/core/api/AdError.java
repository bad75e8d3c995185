/*
 * Stand-in for the TopOn ad SDK, which no package registry serves. Only the members that the
 * project calls; plain behaviour, no ad network behind it.
 */
package com.anythink.core.api;

public class AdError {
}
