/*
 * Animates a mesh by morphing between keyframes. Each update blends the current keyframe with the
 * next one, using progress as the weight. The blended vertices and normals are written into the
 * mesh geometry. speed is in keyframes per second.
 */
package fx.opengllib;

public final class MorphAnimator extends Mesh {

    private float speed;
    private int frameCount;
    private Keyframe[] frames;
    private int frameIndex;
    private boolean ready;
    private float progress;
    private long currentTime;
    private long lastTime;
    private boolean running;
    private boolean loop;
    private int loopStart;
    private String nameFilter;

    public final void update() {
        if (running && ready) {
            this.currentTime = System.currentTimeMillis();
            Keyframe frame0 = frames[frameIndex];
            // The modulo wraps the last frame to the first, so the blend target of the final frame
            // is frame 0.
            Keyframe frame1 = frames[(frameIndex + 1) % frameCount];
            // When nameFilter is set, only frames with that name animate; on any other frame the
            // animation stops and rewinds, or jumps to loopStart if looping.
            if (nameFilter == null || nameFilter.equals(frame0.getName())) {
                float[] vertices0 = frame0.getVertices();
                float[] vertices1 = frame1.getVertices();
                float[] normals0 = frame0.getNormals();
                float[] normals1 = frame1.getNormals();

                int length = vertices0.length;
                float[] vertices = new float[length];
                float[] normals = new float[length];

                // Steps through xyz triples; the normal arrays must be as long as vertices0.
                for (int k = 0; k < length; k += 3) {
                    vertices[k] = vertices0[k] + progress * (vertices1[k] - vertices0[k]);
                    vertices[k + 1] = vertices0[k + 1] + progress * (vertices1[k + 1] - vertices0[k + 1]);
                    vertices[k + 2] = vertices0[k + 2] + progress * (vertices1[k + 2] - vertices0[k + 2]);
                    normals[k] = normals0[k] + progress * (normals1[k] - normals0[k]);
                    normals[k + 1] = normals0[k + 1] + progress * (normals1[k + 1] - normals0[k + 1]);
                    normals[k + 2] = normals0[k + 2] + progress * (normals1[k + 2] - normals0[k + 2]);
                }
                // progress advances after blending, so this frame shows the old weight; for
                // example, speed 2 over 250 ms adds 0.5.
                progress += speed * ((float) (currentTime - lastTime))/ 1000;
                getGeometry().setNormals(normals);
                getGeometry().setVertices(vertices);
                if (progress > 1) {
                    // Any overshoot past 1 is dropped, not carried into the next frame pair.
                    progress = 0;
                    frameIndex++;
                    if (frameIndex >= frameCount) {
                        frameIndex = 0;
                    }
                }
                lastTime = System.currentTimeMillis();
            } else if (!loop) {
                running = false;
                frameIndex = 0;
            } else {
                frameIndex = loopStart;
            }
        }
    }

	protected MorphAnimator() {
		super(null, null, null);
	}
}
