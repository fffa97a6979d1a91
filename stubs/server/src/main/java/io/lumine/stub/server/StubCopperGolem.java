// Stand-in for the server API (CopperGolem): a copper golem.
package io.lumine.stub.server;

import org.bukkit.Location;
import org.bukkit.entity.CopperGolem;
import org.bukkit.entity.EntityType;

import io.papermc.paper.world.WeatheringCopperState;

public class StubCopperGolem extends StubMob implements CopperGolem {

    private WeatheringCopperState weatheringState = WeatheringCopperState.UNAFFECTED;
    private CopperGolem.Oxidizing oxidizing = CopperGolem.Oxidizing.unset();

    public StubCopperGolem(StubServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    @Override
    public WeatheringCopperState getWeatheringState() {
        return weatheringState;
    }

    @Override
    public void setWeatheringState(WeatheringCopperState state) {
        this.weatheringState = state;
    }

    @Override
    public CopperGolem.Oxidizing getOxidizing() {
        return oxidizing;
    }

    @Override
    public void setOxidizing(CopperGolem.Oxidizing oxidizing) {
        this.oxidizing = oxidizing;
    }
}
