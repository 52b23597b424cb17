/*
 * Callback a cover uses to report that its image processing has finished.
 */
package es.quadatra.publicaciones.bib;

public interface BigCoverCaller {
	void endImageProcess();
}
