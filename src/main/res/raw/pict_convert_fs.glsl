// The user's picture (sTex0, cropped) for a frame slot: uPars0.x contrast, y brightness,
// z saturation, w how much of the slot's own picture (sTex1) covers it where that is opaque.
precision mediump float;

uniform sampler2D sTex0;
uniform sampler2D sTex1;
uniform vec4 uPars0;

varying vec2 vTc0;
varying vec2 vTc1;

void main()
{
	vec3 c = texture2D(sTex0, vTc0).rgb * uPars0.x + uPars0.y;
	float l = dot(c, vec3(0.299, 0.587, 0.114));
	c = mix(vec3(l), c, uPars0.z);
	vec4 f = texture2D(sTex1, vTc1);
	gl_FragColor = vec4(mix(c, f.rgb, f.a * uPars0.w), 1.0);
}
