/*
 * Provider that builds an AudioSession from five other providers. create wraps the providers in a
 * factory, newInstance builds a session from plain values, and get joins the two by pulling each
 * provider's value.
 */
package app.injection;

import app.config.ConfigSource;
import app.clock.Clock;
import app.data.Storage;
import javax.inject.Provider;
import app.codec.SavedAudioState;

public final class TextAppearanceFactory implements Provider<AudioSession> {
  private final Provider<ConfigSource> primaryProvider;
  private final Provider<ConfigSource> secondaryProvider;
  private final Provider<SavedAudioState> settingsProvider;
  private final Provider<Clock> clockProvider;
  private final Provider<Storage> storageProvider;

  public TextAppearanceFactory(Provider<ConfigSource> primary, Provider<ConfigSource> secondary, Provider<SavedAudioState> settings, Provider<Clock> clock, Provider<Storage> storage) {
    primaryProvider = primary;
    secondaryProvider = secondary;
    settingsProvider = settings;
    clockProvider = clock;
    storageProvider = storage;
  }

  public static TextAppearanceFactory create(Provider<ConfigSource> primary, Provider<ConfigSource> secondary, Provider<SavedAudioState> settings, Provider<Clock> clock, Provider<Storage> storage) {
    return new TextAppearanceFactory(primary, secondary, settings, clock, storage);
  }

  public static AudioSession newInstance(ConfigSource primary, ConfigSource secondary, SavedAudioState settings, Clock clock, Storage storage) {
    return new AudioSession(primary, secondary, settings, clock, storage);
  }

  @Override
  public AudioSession get() {
    // Each call pulls a fresh value from every provider and constructs a separate AudioSession;
    // the two ConfigSource arguments share a type, so swapping their order would still compile but
    // pass them the wrong way round.
    return newInstance(primaryProvider.get(), secondaryProvider.get(), settingsProvider.get(), clockProvider.get(), storageProvider.get());
  }
}
