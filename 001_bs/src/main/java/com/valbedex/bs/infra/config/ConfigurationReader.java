package com.valbedex.bs.infra.config;

/**
 * Generic interface to read configuration values from any source
 *
 */
public interface ConfigurationReader {

	/**
	 * See {@link #getConfigValue(String, String)}
	 */
	String getConfigValue(String key);
	
	/**
	 * reads configuration value or throws exception if not found
	 */
	String getMandatoryConfigValue(String key);
	
	/**
	 * Retrieve the value of 'key' from the configuration source
	 * @param key configuration key
	 * @param defaultValue returned if configuration does not hold entry for key
	 * @return a value associated with 'key' or 'defaultValue'
	 */
	String getConfigValue(String key, String defaultValue);

	/**
	 * See {@link #getConfigBooleanValue(String, boolean)}
	 */
	boolean getConfigBooleanValue(String key);
	
	/**
	 * Retrieve the value of 'key' as boolean from the configuration source
	 * @param key configuration key
	 * @param defaultValue returned if configuration does not hold entry for key
	 * @return a value associated with 'key' or 'defaultValue'
	 */
	boolean getConfigBooleanValue(String key, boolean defaultValue);
	
	
	/**
	 * Int counterpart of getConfigBooleanValue(String, boolean): returns defaultValue when the
	 * configuration holds no entry for key.
	 */
	int getConfigIntValue(String key, int defaultValue);
}
