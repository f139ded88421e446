package rennetra.mmf.config;

/**
 * The whole MMF configuration, as read by {@link ConfigSAXParser}.
 */
public class ConfigData {

	private final ApplicationData appData;

	private final FindersData findersData;

	private final JasparData jasparData;

	ConfigData(ApplicationData appData, FindersData findersData, JasparData jasparData) {
		this.appData = appData;
		this.findersData = findersData;
		this.jasparData = jasparData;
	}

	public ApplicationData getAppData() {
		return appData;
	}

	public FindersData getFindersData() {
		return findersData;
	}

	/**
	 * @return JASPAR settings, or null when JASPAR is not used
	 */
	public JasparData getJasparData() {
		return jasparData;
	}

	/**
	 * @return true when the configuration file holds JASPAR settings
	 */
	public boolean useJaspar() {
		return jasparData != null;
	}

}
