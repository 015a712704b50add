/*
 * Declares seeking by a byte offset from the start of the data, or forward or backward from the
 * current position, plus queries for which of these an implementation supports. Each nested
 * interface carries one of the three seek operations alone.
 */
package seldador.io.util.capability;

import java.util.Set;

import seldador.io.util.Seek;

@Deprecated
interface SeekCapability {
	enum SeekCapabilityType {
		START_FORWARD,
		CURRENT_FORWARD,
		CURRENT_BACKWARD,
	}
	
	enum SeekDirection {
		FORWARD,
		BACKWARD
	}
	
	interface SeekCapabilityStart  {
		void seekAtStart(long offset);
	}
	
	interface SeekCapabilityCurrentForward  {
		void seekForwardAtCurrent(long offset);
	}
	
	interface SeekCapabilityCurrentBackward  {
		void seekBackwardAtCurrent(long offset);
	}
	
	void seekAtStart(long offset);
	void seekForwardAtCurrent(long offset);
	void seekBackwardAtCurrent(long offset);
	
	void seek(Seek at, long offset);
	boolean supportSeek(Seek at, SeekDirection direction);
	
	Set<SeekCapabilityType> getSeekCapability();
	boolean supportsSeekType(SeekCapabilityType type);
}
