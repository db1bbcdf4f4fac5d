// Copies sTex0 to the screen; under ABER red and blue are taken from shifted places.
precision mediump float;

uniform sampler2D sTex0;

varying vec2 vTc;
#ifdef ABER
varying vec2 vTcR;
varying vec2 vTcB;
#endif

void main()
{
#ifdef ABER
	gl_FragColor = vec4(texture2D(sTex0, vTcR).r, texture2D(sTex0, vTc).g,
		texture2D(sTex0, vTcB).b, 1.0);
#else
	gl_FragColor = texture2D(sTex0, vTc);
#endif
}
