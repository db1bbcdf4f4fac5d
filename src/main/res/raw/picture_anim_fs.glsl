// Easel picture: the user's picture (sTex0) and the bundled one (sTex1) swap through the mask
// (sTex2), which uPars0 scrolls per colour channel; then the colour mode (GRAD: ramp sTex3, BW,
// CROSSP, COLORP: exponents uPars2, gains uPars1).
precision mediump float;

uniform sampler2D sTex0;
uniform sampler2D sTex1;
uniform sampler2D sTex2;
uniform sampler2D sTex3;
uniform vec4 uPars0;
uniform vec4 uPars1;
uniform vec4 uPars2;

varying vec2 vTc;
varying vec4 vTint;

void main()
{
	vec3 a = texture2D(sTex0, vTc).rgb;
	vec3 b = texture2D(sTex1, vTc).rgb;
	vec3 f = vec3(texture2D(sTex2, vec2(vTc.x, vTc.y + uPars0.x)).g,
		texture2D(sTex2, vec2(vTc.x, vTc.y + uPars0.y)).g,
		texture2D(sTex2, vec2(vTc.x, vTc.y + uPars0.z)).g);
	vec4 c = vec4(mix(a, b, f), 1.0) * vTint;
	float l = clamp(dot(c.rgb, vec3(0.299, 0.587, 0.114)), 0.0, 1.0);
#ifdef GRAD
	c.rgb = texture2D(sTex3, vec2(l, 0.5)).rgb;
#endif
#ifdef BW
	c.rgb = vec3(l);
#endif
#ifdef CROSSP
	c.rgb = clamp(c.rgb, 0.0, 1.0);
	c.rgb = c.rgb * c.rgb * (3.0 - 2.0 * c.rgb);
	c.b = c.b * 0.7 + 0.15;
#endif
#ifdef COLORP
	c.rgb = pow(max(c.rgb, vec3(0.0)), uPars2.rgb) * (uPars1.rgb + 0.5);
#endif
	gl_FragColor = c;
}
