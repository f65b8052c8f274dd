// Stand-in for FML's IModBusEvent: marks events that are posted on mod buses only.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
