// Stand-in for the beacon library's entry class (outside code); the SDK checks only that it is present.
package com.pci.beacon;

public final class PCI {
}
