/*
 * Holds one licensed host name and its allowed CPU core count for server checks.
 */
package com.solvalio.ab;

public class ServerEntry {
	private String hostName;
	private int cpuCores;
	public ServerEntry(String name, int cores) {
		hostName = name;
		cpuCores = cores;
	}
	public String getHostName() {
		return hostName;
	}
	public int getCpuCores() {
		return cpuCores;
	}
}
