/*
 * Wraps the factory of each named Firebase component, so that creating the component is recorded
 * as a trace section under the component's name. Components whose name is null are passed through
 * unchanged, and the list keeps the registrar's order.
 */
package app.tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracedComponentProvider implements ComponentRegistrarProcessor {
  @Override
  public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
    List<Component<?>> components = new ArrayList<>();
    for (Component<?> component : registrar.getComponents()) {
      String name = component.getName();
      if (name != null) {
        // Kept in a separate variable that is never reassigned, because the lambda needs an
        // effectively final reference while the loop variable is reassigned.
        Component original = component;
        component = original.withFactory((container) -> traceComponent(name, original, container));
      }
      components.add(component);
    }
    return components;
  }

  // Runs the component's factory inside a trace section named after the component
  private static Object traceComponent(String name, Component component, ComponentContainer container) {
    try {
      TraceSections.beginSection(name);
      // finally ends the section even if the factory throws, so begin and end calls stay paired.
      return component.getFactory().create(container);
    } finally {
      TraceSections.endSection();
    }
  }
}
