/*
 * Guesses which virtualisation platform the host runs on from the OSHI hardware data and returns
 * its name, or an empty string when nothing matches. The checks run in a fixed order and stop at
 * the first hit: network-adapter vendor prefixes in the macs map, then a substring search of the
 * computer model, then an exact Hyper-V manufacturer and model pair.
 */
package com.beldelia.probe.host;

import java.util.HashMap;
import java.util.Map;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;
import oshi.hardware.NetworkIF;

public class VMDetector {
    private Map<String, String> macs = new HashMap<>();
    /**
     * Matched by substring in array order, so a model containing "OpenVZ Host" returns "OpenVZ",
     * which comes earlier in the array.
     */
    private final String[] vmModelArray = {"Linux KVM","Linux lguest","OpenVZ","Qemu","Microsoft Virtual PC","VMWare","linux-vserver","Xen","FreeBSD Jail","OpenVZ Host","VirtualBox","Parallels","Linux Containers","LXC"};

    public VMDetector(){
        macs.put("00:50:56","VMware ESX 3");
        macs.put("00:0C:29","VMware ESX 3");
        macs.put("00:05:69","VMware ESX 3");
        macs.put("00:03:FF","Microsoft Hyper-V");
        macs.put("00:1C:42","Parallels Desktop");
        macs.put("00:0F:4B","Virtual Iron 4");
        macs.put("00:16:3E","Xen or Oracle VM");
        macs.put("08:00:27","VirtualBox");
    }

    /**
     * Interfaces are checked in the order OSHI returns them, and the first one with a known prefix
     * decides the result even if other adapters point elsewhere.
     */
    public String detect(SystemInfo si){
        HardwareAbstractionLayer hal = si.getHardware();
        //Sprawdzam mac adres
        for(NetworkIF inter: hal.getNetworkIFs()){
            // The first 8 characters are the vendor prefix, e.g. "08:00:27:AB:CD:EF" gives
            // "08:00:27"; upper-casing matches the map keys. A MAC shorter than 8 characters is
            // skipped.
            if(inter.getMacaddr().length()<8) continue;
            String smac = inter.getMacaddr().substring(0,8).toUpperCase();
            if(macs.containsKey(smac)) return macs.get(smac);
        }
        String model = hal.getComputerSystem().getModel();
        for(String v: vmModelArray){
            if(model.contains(v)) return v;
        }

        //sprawdzam dla hyper-v
        if(hal.getComputerSystem().getManufacturer().equals("Microsoft Corporation") && model.equals("Virtual Machine")) return "Microsoft Hyper-V";



        // An empty string, not null, means no rule matched.
        return "";
    }
}
