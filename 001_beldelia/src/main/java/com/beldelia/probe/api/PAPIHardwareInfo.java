/*
 * Collects a snapshot of the host's memory, swap, CPU, operating system, firmware, memory modules
 * and machine details through OSHI into one flat map with dotted keys, then returns it serialized
 * by JsonUtils.fromMap. A fresh SystemInfo is built on every call, so the tick array is the only
 * thing carried from one call to the next. CPU load is the one value that depends on earlier
 * calls: each call measures against the ticks saved by the previous call and then saves new ticks.
 * Byte and frequency values pass through FormatUtil and appear as readable strings, while counts
 * and flags stay raw numbers and booleans.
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
     * Holds the tick counts from the previous get call, one slot per tick type; it starts as
     * zeros, so the first load reading spans every tick counted before it rather than a recent
     * interval.
     */
    long[] prevTicks = new long[CentralProcessor.TickType.values().length];

    public String get() {
        // Values mix strings, numbers, booleans and a list of maps, hence Object as the value
        // type.
        Map<String, Object> map = new HashMap<>();

        SystemInfo si = new SystemInfo();
        HardwareAbstractionLayer hal = si.getHardware();
        ComputerSystem computerSystem = hal.getComputerSystem();
        CentralProcessor processor = hal.getProcessor();
        OperatingSystem operatingSystem = si.getOperatingSystem();
        GlobalMemory mem = hal.getMemory();

        VirtualMemory vmem = mem.getVirtualMemory();
        OperatingSystem.OSVersionInfo info = operatingSystem.getVersionInfo();
        CentralProcessor.ProcessorIdentifier id = processor.getProcessorIdentifier();
        Firmware firmware = computerSystem.getFirmware();

        // Set unconditionally; an exception from OSHI propagates out of get rather than producing
        // a map with a false flag.
        map.put("success", true);
        //MEMORY
        map.put("memory.total", FormatUtil.formatBytes(mem.getTotal()));
        map.put("memory.available", FormatUtil.formatBytes(mem.getAvailable()));
        map.put("memory.page.size", FormatUtil.formatBytes(mem.getPageSize()));

        // SWAP
        map.put("swap.total", FormatUtil.formatBytes(vmem.getSwapTotal()));
        map.put("swap.used", FormatUtil.formatBytes(vmem.getSwapUsed()));
        map.put("swap.virtual.max", FormatUtil.formatBytes(vmem.getVirtualMax()));
        map.put("swap.virtual.used", FormatUtil.formatBytes(vmem.getVirtualInUse()));
        map.put("swap.pages.in", vmem.getSwapPagesIn());

        // CPU
        map.put("cpu.physical.package.count", processor.getPhysicalPackageCount());
        map.put("cpu.logical.processor.count", processor.getLogicalProcessorCount());
        map.put("cpu.interrupts", processor.getInterrupts());
        map.put("cpu.content.switches", processor.getContextSwitches());
        map.put("cpu.max.frequency", FormatUtil.formatHertz(processor.getMaxFreq()));
        map.put("cpu.physical.processor.count", processor.getPhysicalProcessorCount());
        // The busy fraction between the saved ticks and the current ones is scaled to a
        // percentage, e.g. 0.25 becomes 25.0; it must be read before the saved ticks are replaced
        // below, or the interval would be almost empty.
        double proc = processor.getSystemCpuLoadBetweenTicks(this.prevTicks)* 100.0;
        // Saving the current ticks here makes the next call measure the interval since this one,
        // so the value is only meaningful when the same instance is reused.
        this.prevTicks = processor.getSystemCpuLoadTicks();
        map.put("cpu.load", proc);
        // CPU IDENT
        map.put("cpu.identifier.all", id.toString());
        map.put("cpu.identifier.identifier", id.getIdentifier());
        map.put("cpu.identifier.family", id.getFamily());
        map.put("cpu.identifier.all", id.getIdentifier());
        map.put("cpu.identifier.microarchitecture", id.getMicroarchitecture());
        map.put("cpu.identifier.model", id.getModel());
        map.put("cpu.identifier.name", id.getName());
        map.put("cpu.identifier.stepping", id.getStepping());
        map.put("cpu.identifier.vendor", id.getVendor());
        map.put("cpu.identifier.vendor.frequency", FormatUtil.formatHertz(id.getVendorFreq()));
        map.put("cpu.identifier.is64Bit", id.isCpu64bit());

        // OS
        map.put("os.all", operatingSystem.toString());
        map.put("os.family", operatingSystem.getFamily());
        map.put("os.manufacturer", operatingSystem.getManufacturer());
        map.put("os.bitness", operatingSystem.getBitness());
        map.put("os.system.boot.time", operatingSystem.getSystemBootTime());
        map.put("os.system.uptime", operatingSystem.getSystemUptime());
        map.put("os.thread.count", operatingSystem.getThreadCount());
        // VERSION
        map.put("os.version", info.toString());
        map.put("os.version.build", info.getBuildNumber());
        map.put("os.version.codename", info.getCodeName());
        map.put("os.version.version", info.getVersion());
        map.put("os.elevated", operatingSystem.isElevated());
        // FIRMWARE
        map.put("firmware.manufacturer", firmware.getManufacturer());
        map.put("firmware.name", firmware.getName());
        map.put("firmware.version", firmware.getVersion());
        map.put("firmware.description", firmware.getDescription());
        map.put("firmware.releasedate", firmware.getReleaseDate());

        // Each reported memory module becomes its own map in the "memory.slots" list; with no
        // modules reported the list is stored empty.
        List<PhysicalMemory> memories = mem.getPhysicalMemory();
        List<Map<String, Object>> slots = new ArrayList<>();
        for (PhysicalMemory ram : memories) {
            Map<String, Object> slot = new HashMap<>();
            slot.put("capacity", FormatUtil.formatBytes(ram.getCapacity()));
            slot.put("bank", ram.getBankLabel());
            slot.put("clock", FormatUtil.formatHertz(ram.getClockSpeed()));
            slot.put("manufacturer", ram.getManufacturer());
            slot.put("type", ram.getMemoryType());
            slots.add(slot);
        }
        map.put("memory.slots", slots);

        map.put("hardware.manufacturer", computerSystem.getManufacturer());
        map.put("hardware.type", computerSystem.getModel());
        // VMDetector is given the SystemInfo already built here rather than a new one.
        map.put("vm", new VMDetector().detect(si));

        return JsonUtils.fromMap(map);
    }
}
