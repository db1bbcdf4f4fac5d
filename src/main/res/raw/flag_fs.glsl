// Flag: the chosen flag (sTex0) on the cloth texture (sTex1), lit by the omni lights, then the
// colour mode (GRAD: ramp sTex2, BW, CROSSP, COLORP: exponents uPars0, gains uPars1).
precision mediump float;

uniform sampler2D sTex0;
uniform sampler2D sTex1;
uniform sampler2D sTex2;
uniform vec4 uPars0;
uniform vec4 uPars1;

varying vec2 vTc;
varying vec4 vTint;
varying vec3 vLight;

void main()
{
	vec4 cloth = texture2D(sTex1, vTc);
	vec4 c = texture2D(sTex0, vTc) * vTint;
	c.rgb *= cloth.rgb * vLight;
	float l = clamp(dot(c.rgb, vec3(0.299, 0.587, 0.114)), 0.0, 1.0);
#ifdef GRAD
	c.rgb = texture2D(sTex2, vec2(l, 0.5)).rgb;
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
	c.rgb = pow(max(c.rgb, vec3(0.0)), uPars0.rgb) * (uPars1.rgb + 0.5);
#endif
	gl_FragColor = c;
}
