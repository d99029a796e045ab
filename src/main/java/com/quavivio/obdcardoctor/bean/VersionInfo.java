/*
 * Latest app version details with a release time, description and download link.
 */
package com.quavivio.obdcardoctor.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable {

	private static final long serialVersionUID = -1118831163081510019L;
	public String latest_version;
	public long latest_time;
	public String description;
	public String download_url;
}
