/*
 * Collects a snapshot of memory, CPU, operating system, firmware, memory slots and virtual-machine
 * status through OSHI, and returns it as JSON text. Each get call builds a fresh SystemInfo, fills
 * one flat map with dotted keys plus a list for the slots, and passes it to JsonUtils.fromMap. The
 * only state kept between calls is prevTicks, so one instance must be reused for the CPU load to
 * cover the interval between calls.
 */
package com.beldelia.probe.api;

import com.beldelia.common.utils.JsonUtils;
import com.beldelia.probe.host.VMDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.ComputerSystem;
import oshi.hardware.Firmware;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.hardware.PhysicalMemory;
import oshi.hardware.VirtualMemory;
import oshi.software.os.OperatingSystem;
import oshi.util.FormatUtil;

public class PAPIHardwareInfo {
	/**
	 * Sized to the tick-type count, giving one slot per tick counter that getSystemCpuLoadTicks
	 * returns.
	 */
	long[] prevTicks = new long[CentralProcessor.TickType.values().length];

	public String get() {
		
		Map<String, Object> map = new HashMap<>();
		SystemInfo si = new SystemInfo();
		HardwareAbstractionLayer hal = si.getHardware();
		ComputerSystem cs = hal.getComputerSystem();
		CentralProcessor cpu = hal.getProcessor();
		OperatingSystem os = si.getOperatingSystem();
		GlobalMemory mem = hal.getMemory();
		VirtualMemory virtualMemory = mem.getVirtualMemory();
		OperatingSystem.OSVersionInfo versionInfo = os.getVersionInfo();
		
		CentralProcessor.ProcessorIdentifier cpuIdent = cpu.getProcessorIdentifier();
		Firmware firmware = cs.getFirmware();
		
		map.put("success", true);
		// formatBytes gives readable text with binary units, so these values are strings, not byte
		// counts.
		map.put("memory.total", FormatUtil.formatBytes(mem.getTotal()));
		map.put("memory.available", FormatUtil.formatBytes(mem.getAvailable()));
		map.put("memory.page.size", FormatUtil.formatBytes(mem.getPageSize()));
		map.put("swap.total", 	FormatUtil.formatBytes(virtualMemory.getSwapTotal()));
		map.put("swap.used", 	FormatUtil.formatBytes(virtualMemory.getSwapUsed()));
		map.put("swap.virtual.max",	FormatUtil.formatBytes(virtualMemory.getVirtualMax()));
		map.put("swap.virtual.used",FormatUtil.formatBytes(virtualMemory.getVirtualInUse()));
		map.put("swap.pages.in",	virtualMemory.getSwapPagesIn());

	  map.put("cpu.physical.package.count", cpu.getPhysicalPackageCount());
	  map.put("cpu.logical.processor.count", cpu.getLogicalProcessorCount());
	  map.put("cpu.interrupts", cpu.getInterrupts());
		map.put("cpu.content.switches", cpu.getContextSwitches());
		// formatHertz likewise turns the frequency into text with units.
		map.put("cpu.max.frequency", FormatUtil.formatHertz(cpu.getMaxFreq()));
		map.put("cpu.physical.processor.count", cpu.getPhysicalProcessorCount());
		// On the first call prevTicks is all zeros, so the load covers every tick counted since
		// boot, and later calls measure from the previous call's ticks. The fraction times 100
		// gives a percent, so 0.25 becomes 25.0.
		double load = cpu.getSystemCpuLoadBetweenTicks(prevTicks) * 100; prevTicks = cpu.getSystemCpuLoadTicks();
		map.put("cpu.load", load);

		
		map.put("cpu.identifier.all", cpuIdent.toString());
		map.put("cpu.identifier.identifier", cpuIdent.getIdentifier());
		map.put("cpu.identifier.family", cpuIdent.getFamily());
		map.put("cpu.identifier.all", cpuIdent.getIdentifier());
		map.put("cpu.identifier.microarchitecture", cpuIdent.getMicroarchitecture());
		map.put("cpu.identifier.model", cpuIdent.getModel());
		map.put("cpu.identifier.name", cpuIdent.getName());
		map.put("cpu.identifier.stepping", cpuIdent.getStepping());
		map.put("cpu.identifier.vendor", cpuIdent.getVendor());
		map.put("cpu.identifier.vendor.frequency", FormatUtil.formatHertz(cpuIdent.getVendorFreq()));
		map.put("cpu.identifier.is64Bit", cpuIdent.isCpu64bit());


		map.put("os.all", os.toString());
		map.put("os.family", os.getFamily());
		map.put("os.manufacturer", os.getManufacturer());
		map.put("os.bitness", os.getBitness());
		// Boot time and uptime are raw numbers from OSHI, left unformatted unlike the memory and
		// frequency values.
		map.put("os.system.boot.time", os.getSystemBootTime());
		map.put("os.system.uptime", os.getSystemUptime());
		map.put("os.thread.count", os.getThreadCount());

		map.put("os.version", versionInfo.toString());
		map.put("os.version.build", versionInfo.getBuildNumber());
		map.put("os.version.codename", versionInfo.getCodeName());
		map.put("os.version.version", versionInfo.getVersion());
		map.put("os.elevated", os.isElevated());

		map.put("firmware.manufacturer", firmware.getManufacturer());
		map.put("firmware.name", firmware.getName());
		map.put("firmware.version", firmware.getVersion());
		map.put("firmware.description", firmware.getDescription());
		map.put("firmware.releasedate", firmware.getReleaseDate());

		List<Map<String, Object>> slots = new ArrayList<>();
		// Each installed memory module becomes its own map in the list, so a machine with two
		// modules yields two entries under memory.slots.
		for (PhysicalMemory slot : mem.getPhysicalMemory()) {
			Map<String, Object> sm = new HashMap<>();
			
			sm.put("capacity", FormatUtil.formatBytes(slot.getCapacity()));
			sm.put("bank", slot.getBankLabel());
			sm.put("clock", FormatUtil.formatHertz(slot.getClockSpeed()));
			sm.put("manufacturer", slot.getManufacturer());
			sm.put("type", slot.getMemoryType());
			
			slots.add(sm);
		}
		map.put("memory.slots", slots);


		map.put("hardware.manufacturer", cs.getManufacturer());
		map.put("hardware.type", cs.getModel());

		String vm = "";

		// A detection failure is swallowed so the report still returns, with vm left as an empty
		// string.
		try {
			vm = new VMDetector().detect(si);
		} catch (Exception e) { }

		map.put("vm", vm);

		return JsonUtils.fromMap(map);
	}

}
