// Stand-in for the server API (io.papermc.paper.datacomponent.DataComponentBuilder): a builder of a component value.
package io.papermc.paper.datacomponent;

public interface DataComponentBuilder<T> {

    T build();
}
