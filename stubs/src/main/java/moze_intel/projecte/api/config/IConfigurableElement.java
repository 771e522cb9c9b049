// Stand-in for what ProjectE's mappers and processors share: a name that mapping.toml configures.
package moze_intel.projecte.api.config;

public interface IConfigurableElement {
    String getName();
    String getTranslationKey();
    String getDescription();
}
