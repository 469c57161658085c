/*
 * Interstitial zone config with no settings beyond the base class.
 */
package com.valdarix.jh.config;

public class DAUInterstitialConfig extends DAUAdzBaseConfig {
}
