// Stand-in for the server API (io.papermc.paper.datacomponent.item.OminousBottleAmplifier): the ominous bottle amplifier component.
package io.papermc.paper.datacomponent.item;



public record OminousBottleAmplifier(int amplifier) {

    public static OminousBottleAmplifier amplifier(int amplifier) {
        return new OminousBottleAmplifier(amplifier);
    }
}
