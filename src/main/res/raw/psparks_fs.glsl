// Sparks, added to the screen; the colour modes have no ramp or parameters here.
precision mediump float;

uniform sampler2D sTex0;

varying vec2 vTc;
varying float vGlow;

void main()
{
	vec3 c = texture2D(sTex0, vTc).rgb * vGlow;
	float l = dot(c, vec3(0.299, 0.587, 0.114));
#ifdef GRAD
	c = l * vec3(1.0, 0.8, 0.55);
#endif
#ifdef BW
	c = vec3(l);
#endif
#ifdef CROSSP
	c = clamp(c, 0.0, 1.0);
	c = c * c * (3.0 - 2.0 * c);
#endif
	gl_FragColor = vec4(c, 1.0);
}
